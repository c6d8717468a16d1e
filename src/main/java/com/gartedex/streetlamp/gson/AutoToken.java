package com.gartedex.streetlamp.gson;

/**
 * Target of Utility.getAutoTokenResponse. Nothing is read from it.
 */
public class AutoToken {
}
