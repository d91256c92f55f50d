/*
 * Declares an empty class with no fields or methods.
 */
package com.galvevo.client;

public class InfoStore {
}
