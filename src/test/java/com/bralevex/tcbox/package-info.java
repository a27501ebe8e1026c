/**
 * The app's Application is created when a test first asks for it, after the test has started
 * the stand-ins and pointed the app's hosts at them.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
package com.bralevex.tcbox;

import org.robolectric.annotation.experimental.LazyApplication;
