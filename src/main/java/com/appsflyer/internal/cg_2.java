/*
 * A concrete g_2 with no members of its own beyond application.
 */
package com.appsflyer.internal;

final class cg_2 extends g_2 {
}
