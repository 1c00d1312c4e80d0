package com.lanrefen.gusilu.activity;

/**
 * Touches views directly, so it has to be run on the main thread.
 */
class HomeStartupTask implements Runnable {
    final HomeActivity activity;

    HomeStartupTask(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Selects the profile tab and refreshes the user view
     */
    @Override
    public void run() {
        activity.showGuestPanel(true);
        activity.tabProfile.setChecked(true);
        activity.updateUserView();
    }
}
