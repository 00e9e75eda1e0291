package app.ui;

public interface SelectListener {

	/** index = 0..N-1 , back/menu = -1 */
	public void onSelect(int index, String item);
}
