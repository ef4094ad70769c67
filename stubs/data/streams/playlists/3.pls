[playlist]
NumberOfEntries=2
File1={base}/streams/2
File2={base}/streams/3
Version=2
