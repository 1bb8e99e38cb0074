package com.garberen.android.model

class PurchaseOption(val id: String, val name: String, val price: String)
