/**
 * The app's Application is created when a test first asks for it (AppSession), after the
 * stand-ins have pointed the app's hosts at this machine.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
package com.bralevex.tcbox.flashdrawer.goods;

import org.robolectric.annotation.experimental.LazyApplication;
