package io.belnetia.flags;

public class Marker {
}
