/*
 * Robolectric tests of the foods screen, which is opened from the main activity's menu and holds
 * two tabs of food lists. foodsScreen taps the menu item, checks that the started intent names
 * NewFoodsActivity, and starts that activity with the same intent. newFoodDialog taps the floating
 * button and save types a name and presses OK. tab, list and row then find a pager page by its
 * fragment tag and read the first row of that page's RecyclerView. Each test opens its screen from
 * a freshly launched main activity that already has a baby called Anna.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewFoodsTest extends AppTestBase {

    @Test
    public void foodsAreAddedForTheBabyAndTheMotherInTheirOwnTabs() {
        NewFoodsActivity foods = openFoods();
        // The first dialog is opened on tab 0, so the food it saves, Apple, is expected in the
        // baby's list.
        AlertDialog dialog = newFoodDialog(foods);
        ok(dialog);
        assertTrue(dialog.isShowing()); // an empty name is refused
        save(dialog, "Apple");

        ((ViewPager) foods.findViewById(R.id.container)).setCurrentItem(1);
        // Settling after the page change means the next dialog is opened from tab 1, where the
        // mother's radio button is expected to be preselected.
        settle();
        dialog = newFoodDialog(foods);
        assertTrue(((CompoundButton) dialog.findViewById(R.id.mommy_radio_button)).isChecked());
        // The allergy box is ticked in the dialog before saving, so the row for Fish must show it
        // checked.
        dialog.findViewById(R.id.allergy_cb).performClick();
        save(dialog, "Fish");

        // Each tab has exactly one row, so a food saved from one tab never appears in the other.
        assertEquals("Apple", text(row(foods, 0), R.id.product_name));
        assertEquals(1, list(foods, 0).getAdapter().getItemCount());
        assertEquals("Fish", text(row(foods, 1), R.id.product_name));
        assertTrue(((CompoundButton) row(foods, 1).findViewById(R.id.allergy_check_box)).isChecked());
        assertEquals(1, list(foods, 1).getAdapter().getItemCount());
    }

    @Test
    public void anAllergyMarkedInTheListIsStored() {
        MainActivity main = launchWithBaby("Anna");
        // Both foods screens come from the same main activity, so the second one is a new activity
        // that has to read the allergy back from storage.
        NewFoodsActivity foods = openFoods(main);
        save(newFoodDialog(foods), "Egg");
        // The allergy is set from the list row itself, not from the dialog.
        row(foods, 0).findViewById(R.id.allergy_check_box).performClick();
        settle();

        NewFoodsActivity again = openFoods(main);
        View row = row(again, 0);
        assertTrue(((CompoundButton) row.findViewById(R.id.allergy_check_box)).isChecked());
        // A non-empty allergy date shows that ticking the box also records when the allergy was
        // marked.
        assertTrue(text(row, R.id.allergy_date).length() > 0);
    }

    @Test
    public void aFoodIsEditedAndDeleted() {
        NewFoodsActivity foods = openFoods();
        save(newFoodDialog(foods), "Pear");

        // Tapping a row opens the edit dialog, and save fills in and confirms it just as it does
        // the new-food dialog.
        row(foods, 0).performClick();
        settle();
        save(latestDialog(), "Plum");
        assertEquals("Plum", text(row(foods, 0), R.id.product_name));

        row(foods, 0).performClick();
        settle();
        // The neutral button of the edit dialog starts the deletion, and ok on the next dialog
        // confirms it.
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        ok(latestDialog());
        assertEquals(0, list(foods, 0).getAdapter().getItemCount());
        // Once the tab's list is empty, its section label is expected to be visible.
        assertEquals(View.VISIBLE, tab(foods, 0).getView().findViewById(R.id.section_label).getVisibility());
    }

    @Test
    public void foodDialogsSaveAfterTheDeviceTurns() {
        ActivityController<NewFoodsActivity> screen = foodsScreen(launchWithBaby("Anna"));
        // The new-food dialog is opened before the rotation, so the dialog that latestDialog
        // returns afterwards belongs to the recreated activity.
        screen.get().findViewById(R.id.fab_new_foods).performClick();
        settle();
        NewFoodsActivity foods = rotate(screen);
        save(latestDialog(), "Pear");
        assertEquals("Pear", text(row(foods, 0), R.id.product_name));

        row(foods, 0).performClick();
        settle();
        foods = rotate(screen);
        // After the second rotation the edit dialog is found through its fragment class in the new
        // activity.
        save(dialog(foods, EditFoodDialogFragment.class), "Plum");
        assertEquals("Plum", text(row(foods, 0), R.id.product_name));
    }

    private static NewFoodsActivity openFoods() {
        return openFoods(launchWithBaby("Anna"));
    }

    private static NewFoodsActivity openFoods(MainActivity main) {
        return foodsScreen(main).get();
    }

    /**
     * Returns the controller rather than the activity so that tests can rotate the same screen.
     */
    private static ActivityController<NewFoodsActivity> foodsScreen(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_new_foods);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewFoodsActivity.class.getName(), intent.getComponent().getClassName());
        return start(NewFoodsActivity.class, intent);
    }

    private static AlertDialog newFoodDialog(NewFoodsActivity foods) {
        foods.findViewById(R.id.fab_new_foods).performClick();
        settle();
        return latestDialog();
    }

    private static void save(AlertDialog dialog, String name) {
        ((TextView) dialog.findViewById(R.id.auto_complete_food_name)).setText(name);
        ok(dialog);
    }

    private static Fragment tab(NewFoodsActivity foods, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the container id plus the
        // position, so position 1 finds the second page.
        return foods.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    private static RecyclerView list(NewFoodsActivity foods, int position) {
        // The RecyclerView is passed through layOut before its children are read.
        return layOut(tab(foods, position).getView().findViewById(R.id.new_foods_rv));
    }

    private static View row(NewFoodsActivity foods, int position) {
        // Child 0 is always read: position picks the tab, not the row. The assertNotNull makes an
        // empty list fail here instead of with a NullPointerException.
        View row = list(foods, position).getChildAt(0);
        assertNotNull(row);
        return row;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
