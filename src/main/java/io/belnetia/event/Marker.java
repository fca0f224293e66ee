package io.belnetia.event;

public class Marker {
}
