package com.velvitra.utils;

/** Marks classes that a shrinker must keep by name. */
public interface INoProGuard {
}
