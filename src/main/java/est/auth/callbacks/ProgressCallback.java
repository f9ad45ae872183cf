/*
 * Declares start and finish hooks, with a progress hook that receives a string.
 */
package est.auth.callbacks;

public interface ProgressCallback
{
	void onStart();
	void onProgress(String p);
	void onFinish();
}
