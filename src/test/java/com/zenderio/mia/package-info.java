/**
 * The app is created when the host first asks for it, after the backend replacement is up and the
 * push service's address points at it (OneSignal calls its service from the app's start).
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
package com.zenderio.mia;

import org.robolectric.annotation.experimental.LazyApplication;
