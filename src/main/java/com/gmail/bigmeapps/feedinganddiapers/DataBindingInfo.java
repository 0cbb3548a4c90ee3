/*
 * Declares an empty public class with no fields or methods.
 */
package com.gmail.bigmeapps.feedinganddiapers;

public class DataBindingInfo {}
