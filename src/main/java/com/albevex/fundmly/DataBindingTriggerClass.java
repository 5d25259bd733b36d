/*
 * Declares an empty public class with no fields or methods.
 */
package com.albevex.fundmly;

public class DataBindingTriggerClass {
}
