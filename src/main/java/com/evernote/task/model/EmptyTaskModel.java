/*
 * Declares a class with no fields or methods, so instances carry no state.
 */
package com.evernote.task.model;

public class EmptyTaskModel {
}
