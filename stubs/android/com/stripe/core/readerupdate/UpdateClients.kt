// Stand-in for the card-reader SDK's UpdateClient / UpdateInstaller / UpdateManager types; the SDK is not served.
package com.stripe.core.readerupdate

interface UpdateClient
interface UpdateInstaller
interface UpdateManager
