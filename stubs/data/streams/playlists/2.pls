[playlist]
NumberOfEntries=1
File1={base}/streams/2
Title1=Stub Radio Two
Length1=-1
Version=2
