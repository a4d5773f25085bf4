package com.fenvetor.helpush.fragments;

import android.support.v4.app.Fragment;

// PLACEHOLDER: replaced by the issue 3 work
public class OnboardingFragment extends Fragment { }
