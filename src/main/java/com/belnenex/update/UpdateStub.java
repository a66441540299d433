/*
 * Declares an empty final class with no fields or methods.
 */
package com.belnenex.update;

public final class UpdateStub {
	
}
