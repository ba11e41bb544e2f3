/* Stand-in for the APM trace engine, which no registry serves: hands each call on to the platform, records nothing. */
package com.maa.android.agent.instrumentation;

public @interface Instrumented {
}
