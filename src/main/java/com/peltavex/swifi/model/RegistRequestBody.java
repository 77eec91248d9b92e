/*
 * Empty request body for registration.
 */
package com.peltavex.swifi.model;

public class RegistRequestBody extends RequestBody {
}
