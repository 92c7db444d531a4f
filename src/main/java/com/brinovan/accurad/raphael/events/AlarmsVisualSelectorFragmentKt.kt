package com.brinovan.accurad.raphael.events
