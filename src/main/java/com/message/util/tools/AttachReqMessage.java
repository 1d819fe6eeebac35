/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.message.util.tools;

public class AttachReqMessage {
}
