/*
 * Forwards each game action callback to the owning activity's recycleBackground method.
 */
package com.example.crazycar;

class ActivityActionListener implements GameListener {
final MainActivity activity;

ActivityActionListener(MainActivity a) {
	activity = a;
}

@Override
public void onAction() {
	activity.recycleBackground();
}

}
