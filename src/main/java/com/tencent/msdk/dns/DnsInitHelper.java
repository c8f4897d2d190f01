/*
 * Declares an empty final class: it has no members and cannot be subclassed.
 */
package com.tencent.msdk.dns;

public final class DnsInitHelper {
}
