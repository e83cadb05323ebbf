/*
 * Counts every request the application handles and, after each tenth, forces garbage collection
 * until free memory stops growing, then runs finalization, logging free memory before and after.
 */
import next.wo.Request;
import next.wo.Response;
import next.wo.WebApplication;

public class Application extends WebApplication
{
  public int requestsCount;
  
  public Application()
  {
    System.out.println("Welcome to the fdf test");
    requestsCount = 0;
  }

  public Response handleRequest(Request r)
  {
    Response ret = super.handleRequest(r);
    requestsCount++;
    // The counter starts at 0, so collection runs after requests 10, 20, 30 and so on.
    if (requestsCount % 10 == 0)
      FullGarbageCollection();
    return ret;
  }
  
  public static void FullGarbageCollection()
  {
    Runtime runtime = Runtime.getRuntime();
    System.out.println("Forcing full garbage collection...");
    long freeMem = runtime.freeMemory();
    long oldFreeMem;
    System.out.println("Free : " + freeMem);
    // Calls gc again as long as the last pass raised free memory, and stops on the first pass that
    // frees nothing more.
    do {
      oldFreeMem = freeMem;
      runtime.gc();
      freeMem = runtime.freeMemory();
    } while (freeMem > oldFreeMem);
    runtime.runFinalization();
    System.out.println("Free : " + freeMem);
    System.out.println("...done");
  }
}
