package com.cybezo.ui.materialtab;

/**
 * Listener for the MaterialTab selections.
 *
 */
public interface MaterialTabListener{

    /**
     * Called when a tab enters the selected state.
     *
     * @param tab The tab that was selected
     */
    void onTabSelected(MaterialTab tab);

    /**
     * Called when a tab exits the selected state.
     *
     * @param tab The tab that was unselected
     */
    void onTabUnselected(MaterialTab tab);

    /**
     * Called when a tab that is already selected is chosen again by the user.
     * Some applications may use this action to return to the top level of a category.
     *
     * @param tab The tab that was reselected.
     */
    void onTabReselected(MaterialTab tab);

}
