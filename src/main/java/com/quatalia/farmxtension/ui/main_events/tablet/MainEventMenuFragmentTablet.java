package com.quatalia.farmxtension.ui.main_events.tablet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quatalia.farmxtension.databinding.FragmentMainEventMenuTabletBinding;

/**
 * Side (menu) pane of the tablet events screen, beside the list pane. Its layout holds no views of
 * its own yet: the pane is an empty frame.
 */
public class MainEventMenuFragmentTablet extends Fragment {

    private FragmentMainEventMenuTabletBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentMainEventMenuTabletBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
