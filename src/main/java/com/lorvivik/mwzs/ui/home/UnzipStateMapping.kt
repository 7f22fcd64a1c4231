package com.lorvivik.mwzs.ui.home
