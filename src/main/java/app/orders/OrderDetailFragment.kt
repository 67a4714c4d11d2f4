package app.orders

/** The tablet detail pane of OrderContainerFragment: the order named by OrderContainerFragment.currentOrderKey. */
class OrderDetailFragment : OrderFragment()
