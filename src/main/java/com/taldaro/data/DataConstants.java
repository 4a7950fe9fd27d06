/*
 * Declares an empty class in the data package with no constants or members.
 */
package com.taldaro.data;

public class DataConstants {
}
