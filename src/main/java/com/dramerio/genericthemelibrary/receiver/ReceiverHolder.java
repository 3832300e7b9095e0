/*
 * Declares an empty public class with no fields or methods.
 */
package com.dramerio.genericthemelibrary.receiver;

public class ReceiverHolder {
}
