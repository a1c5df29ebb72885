package com.nordebex.views

typealias TypeStyle = TypographyStyle
