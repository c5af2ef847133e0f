package com.ch999.baseres;

/** The base of the app's view callbacks. */
public interface BaseView {
}
