package com.evdedor.Settings

// The plan store and the upgrade screen are PlanSubscriptionActivity: no one else starts it, and it
// reads the extras these names' callers send (isFor, purchase, isComingFromUpgrade, offerName).
typealias PlanSubsciptionTimeTracker = PlanSubscriptionActivity
typealias UpgradeSettings = PlanSubscriptionActivity
