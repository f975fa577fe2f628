/*
 * Inflates five generated view bindings without a parent and checks that the fields other code
 * reads are set afterwards. A binding whose layout no longer holds one of these views fails here,
 * not on a device.
 */
package com.quatalia.farmxtension.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;

import androidx.appcompat.view.ContextThemeWrapper;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.databinding.FarmerDetailBottomSheetBinding;
import com.quatalia.farmxtension.databinding.FgctFragmentDashboardBinding;
import com.quatalia.farmxtension.databinding.LoanItemProviderBinding;
import com.quatalia.farmxtension.databinding.PickFarmBottomBinding;
import com.quatalia.farmxtension.databinding.PopupPremiumCoffeeBinding;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The view bindings inflate their layouts and bind every view they name. */
@RunWith(RobolectricTestRunner.class)
public class ViewBindingsTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void bindingsBindTheirLayouts() {
        // Inflation resolves theme attributes from the context it is given, so the application
        // context is wrapped in AppTheme first.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        FgctFragmentDashboardBinding dashboard = FgctFragmentDashboardBinding.inflate(inflater);
        // rootLayout is the layout's top view, so the binding's root and that field must be the
        // same object.
        assertEquals(dashboard.getRoot(), dashboard.rootLayout);
        assertNotNull(dashboard.rvMenuFg);
        // The other four bindings are each checked for a single view that they must expose.
        assertNotNull(FarmerDetailBottomSheetBinding.inflate(inflater).spVillage);
        assertNotNull(PickFarmBottomBinding.inflate(inflater).rvFarms);
        assertNotNull(PopupPremiumCoffeeBinding.inflate(inflater).btnConfirm);
        assertNotNull(LoanItemProviderBinding.inflate(inflater).btnSubmit);
    }
}
