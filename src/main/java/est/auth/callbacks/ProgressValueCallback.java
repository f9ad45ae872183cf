/*
 * Declares a single progress hook that receives an int value.
 */
package est.auth.callbacks;

public interface ProgressValueCallback
{
	void onProgress(int p);
}
