package com.mojang.authlib;

/** Stand-in for authlib's GameProfile: a player's name. */
public record GameProfile(String name) {
}
