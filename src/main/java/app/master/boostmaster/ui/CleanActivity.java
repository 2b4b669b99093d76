/*
 * Empty screen, opened from the main page's junk clean button and the .BOOST_CLEAN shortcut.
 */
package app.master.boostmaster.ui;

import android.support.v7.app.AppCompatActivity;

public class CleanActivity extends AppCompatActivity {
}
