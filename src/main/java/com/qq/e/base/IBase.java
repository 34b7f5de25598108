package com.qq.e.base;

/**
 * Marks an activity of the game itself.
 */
public interface IBase {
}
