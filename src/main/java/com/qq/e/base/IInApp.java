package com.qq.e.base;

/**
 * Marks an activity inside the game's own screens.
 */
public interface IInApp {
}
