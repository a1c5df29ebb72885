package app.schema

import h4.n0_2

class WatchlistNodeSchema {
    companion object {
      /**
       * Single shared "WatchlistNode" instance, created when the companion first loads.
       */
      val watchlistNodeType:n0_2 = n0_2("WatchlistNode")
    }
}
