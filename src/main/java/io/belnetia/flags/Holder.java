package io.belnetia.flags;

public class Holder {
}
