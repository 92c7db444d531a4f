package com.brinovan.accurad.raphael.shared
