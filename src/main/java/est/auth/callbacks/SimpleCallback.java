/*
 * Declares only two hooks without arguments, a start hook and a finish hook.
 */
package est.auth.callbacks;

public interface SimpleCallback
{
	void onStart();
	void onFinish();
}
