/*
 * Declares a start hook and a hook that receives one text string.
 */
package est.auth.callbacks;

public interface TextCallback
{
	void onStart();
	void onText(String p);
}
