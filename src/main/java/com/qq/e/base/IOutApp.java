package com.qq.e.base;

/**
 * Marks an activity outside the game's own screens (an ad page, say).
 */
public interface IOutApp {
}
