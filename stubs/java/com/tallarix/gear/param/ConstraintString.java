/*
 * Stand-in for the host program's constraint of string params (the host is not part of this project).
 */
package com.tallarix.gear.param;

public abstract class ConstraintString extends Constraint {
}
