/**
 * The app is created when the host first asks for it, after the backend replacement is up and the
 * push service's address points at it (OneSignal calls its service from the app's start). Tests draw
 * as the program's start does (native graphics: texts are measured, so a tap lands on what it shows).
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.zenderio.mia;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
