/*
 * Point2D subtype adding nothing; it inherits all Point2D fields and methods.
 */
package com.renronor.model;

public class POP extends Point2D {

	private static final long serialVersionUID = -3245377602931763609L;

}
