package network

import h4.e_2
import h4.f_2
import h4.o0_2
import kotlinx.coroutines.flow.Flow

interface QueryFetcher {
    /**
     * The type parameter D ties each emitted result to the data type of the request it came from.
     */
    fun <D : o0_2.a_2> fetch(request: e_2<D>): Flow<f_2<D>>
}
