/*
 * Holds prepare(), a static hook whose body is empty.
 */
package app.training;

public abstract class ChannelSupport {

	public static void prepare() {
	}
}
