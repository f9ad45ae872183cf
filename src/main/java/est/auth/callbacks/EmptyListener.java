/*
 * Declares no methods, so any class can implement it without adding code.
 */
package est.auth.callbacks;

public interface EmptyListener
{}
