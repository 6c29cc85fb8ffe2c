package com.jetbrains.rdserver.ui.feelLuckUi

/** The client's interaction with a control or popup that the backend shows on it. */
class BeControlsFeelLuckyUiMarker : BackendFeelLuckyUiHelper.Marker
