package cn.obbevel.widgets.wheel.view;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	/**
	 * The number of items in the list.
	 * @return the number of items
	 */
    int getItemsCount();

    /**
     * Returns the text associated with specified index in the list.
     * @param index the item index
     * @return the text
     */
    String getItem(int index);

    /**
     * Returns the maximum length of text item. 
     * @return the length of longest item in list.
     */
    int getMaximumLength();
}
