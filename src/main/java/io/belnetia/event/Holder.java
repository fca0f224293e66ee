package io.belnetia.event;

public class Holder {
}
