package com.nordebex

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.auth.AppStateProvider
import app.auth.FlowAsState

// The names the activity's content holder reads the app state under.

fun AppStateProvider.getSharedFlow() = sharedFlow

@Composable
fun <T> FlowAsState<T>.collectAsState(): State<T> = asState()
