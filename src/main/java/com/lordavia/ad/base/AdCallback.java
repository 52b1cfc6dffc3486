/*
 * Declares no methods, so implementing it requires nothing of a class.
 */
package com.lordavia.ad.base;

public interface AdCallback {
}
